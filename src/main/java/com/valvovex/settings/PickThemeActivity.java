/*
 * Builds a fixed, ordered list of theme entries in onCreate and shows them in a vertical
 * RecyclerView through the inner ThemeAdapter. Each entry holds a preview drawable, a localized
 * title, a class-name string and a key string. Every view holder created by the adapter gets the
 * activity as its listener. A click or long-click at a position reads the same themeItems list,
 * hands that entry's fields to ThemePreviewActivity.launch and then passes the title to showToast.
 * Both the adapter and the click handler index themeItems by position, so the list has to be
 * complete before setAdapter runs.
 */
package com.valvovex.settings;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvovex.base.BaseActivity;
import com.valvovex.largelauncher.R;
import com.valvovex.view.ClickableViewHolder;
import com.valvovex.view.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PickThemeActivity extends BaseActivity implements OnItemClickListener {

    @BindView(R.id.theme_list)
    RecyclerView mRecyclerView;

    private List<ThemeItem> themeItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_theme);
        // Has to run after setContentView so the view with id theme_list exists; the generated
        // PickThemeActivity_ViewBinding assigns mRecyclerView from it.
        ButterKnife.bind(this);

        // The order of these adds sets both the display order and the position that onItemClick
        // receives. The constructor takes (preview, title, className, key), so the third string is
        // the class name and the fourth is the key.
        themeItems.add(new ThemeItem(R.drawable.colorful_theme_preview, getString(R.string.theme_colorful),"ColorfulTheme", "colorful_theme"));
        themeItems.add(new ThemeItem(R.drawable.spring_festival_theme_preview, getString(R.string.theme_spring_festival),"SpringFestivalTheme", "sprint_festival_theme"));
        themeItems.add(new ThemeItem(R.drawable.dark_gray_wallpaper_preview, getString(R.string.theme_dark_gray),"LauncherTheme", "dark_gray_theme"));
        themeItems.add(new ThemeItem(R.drawable.dark_blue_wallpaper_preview, getString(R.string.theme_dark_blue),"DarkBlueTheme", "dark_blue_theme"));
        themeItems.add(new ThemeItem(R.drawable.dark_red_wallpaper_preview, getString(R.string.theme_dark_red),"DarkRedLauncherTheme", "dark_red_theme"));
        themeItems.add(new ThemeItem(R.drawable.dark_yellow_wallpaper_preview, getString(R.string.theme_dark_yellow),"DarkYellowLauncherTheme", "dark_yellow_theme"));
        themeItems.add(new ThemeItem(R.drawable.light_blue_wallpaper_preview, getString(R.string.theme_light_blue),"LightBlueLauncherTheme", "light_blue_theme"));
        themeItems.add(new ThemeItem(R.drawable.light_pink_wallpaper_preview, getString(R.string.theme_light_pink),"LightPinkLauncherTheme", "light_pink_theme"));
        themeItems.add(new ThemeItem(R.drawable.rose_red_wallpaper_preview, getString(R.string.theme_rose_red),"RoseRedLauncherTheme", "rose_red_theme"));

        themeItems.add(new ThemeItem(R.drawable.xmas_wallpaper_preview, getString(R.string.theme_xmas),"XmasLauncherTheme", "xmas_theme"));

        themeItems.add(new ThemeItem(R.drawable.wb_wallpaper_preview, getString(R.string.theme_white),"WhiteAndBlackTheme", "wb_theme"));

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                          RecyclerView.State state) {
                // bottom spacing for every item except the last one
                if (parent.getChildAdapterPosition(view)!=parent.getAdapter().getItemCount()-1){
                    // With the eleven entries added above, positions 0 to 9 get this bottom margin
                    // and position 10 (itemCount 11 minus 1) keeps an offset of 0, so no gap
                    // follows the list.
                    outRect.bottom = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new ThemeAdapter());

    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the holder's listener callback; a value outside 0..size-1 would
        // throw from List.get.
        ThemeItem item = themeItems.get(position);
        ThemePreviewActivity.launch(this, item.title,item.previewResId,item.className, item.key);
        showToast(item.title);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // A long press does exactly what a click does, and returning true reports the event as
        // consumed.
        onItemClick(view, position);
        return true;
    }

    /**
     * Caches the two child views of item_theme so binding does not look them up again; being
     * static, it keeps no reference to the activity, and the adapter attaches the listener.
     */
    private static class ThemeViewHolder extends ClickableViewHolder {
        ImageView previewImage;
        TextView nameText;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            previewImage = (ImageView) itemView.findViewById(R.id.preview);
            nameText = (TextView) itemView.findViewById(R.id.name);
        }
    }

    private static class ThemeItem {
        int previewResId;
        String title;
        String key;
        String className;

        ThemeItem(int previewResId, String title, String className, String key) {
            this.previewResId = previewResId;
            this.title = title;
            this.className = className;
            this.key = key;
        }
    }

    /**
     * It is an inner (non-static) class so it can read themeItems and pass PickThemeActivity.this
     * as the listener. Because it extends the raw Adapter type, onBindViewHolder has to cast; the
     * cast holds because every holder comes from createThemeViewHolder, which ignores viewType.
     */
    public class ThemeAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            return createThemeViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                int position) {
            bindThemeViewHolder((ThemeViewHolder)holder, position);
        }

        public ThemeViewHolder createThemeViewHolder(ViewGroup parent, int viewType){
            // Passing attachToRoot false lets RecyclerView attach the row itself, while the parent
            // still supplies layout params for the inflated root.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_theme, parent, false);
            ThemeViewHolder vh = new ThemeViewHolder(itemView);
            vh.setListener(PickThemeActivity.this);
            return vh;
        }

        public void bindThemeViewHolder(ThemeViewHolder holder, int position){
            ThemeItem item = themeItems.get(position);
            holder.previewImage.setImageResource(item.previewResId);
            holder.nameText.setText(item.title);
        }

        @Override
        public int getItemCount() {
            return themeItems.size();
        }
    }
}
