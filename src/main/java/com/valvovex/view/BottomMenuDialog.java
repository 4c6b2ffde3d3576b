/*
 * A dialog anchored to the bottom edge that lists string options with a cancel button below. After
 * its layout is bound, an adapter shows each option, and a tap reports the option's index to the
 * listener. Cancel reports -1. Either way the dialog is then dismissed.
 */
package com.valvovex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvovex.largelauncher.R;

import java.util.List;

public class BottomMenuDialog extends Dialog implements AdapterView.OnItemClickListener {
  /**
   * The caller's list is stored as given, and the adapter reads it on every count and row request.
   */
  private List<String> options;
  private Context context;

  @BindView(R.id.options)
  ListView mOptionListView;

  @BindView(R.id.title)
  TextView mTitleView;

  /**
   * Called on every item tap and on cancel, so it must not be null.
   */
  private OptionListener listener;

  public BottomMenuDialog(Context context, List<String> options, OptionListener listener) {
    super(context, R.style.ValvovexDialog);
    this.context = context;
    this.options = options;
    this.listener = listener;
    setCancelable(true);
    setCanceledOnTouchOutside(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_bottom_menu);
    // Binding has to follow setContentView, because the views it looks up come from that layout.
    ButterKnife.bind(this);

    // The window is made full width, placed at the bottom and sized to its content.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.gravity = Gravity.BOTTOM;
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

    mOptionListView.setAdapter(new OptionAdapter());
    mOptionListView.setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
                          long id) {
    // position is the index in options. For three options, a tap on the last one reports 2.
    listener.onOptionSelected(position);
    dismiss();
  }

  @OnClick(R.id.cancel_btn)
  public void onCancel(View v) {
    // -1 can never be an option index, so it marks cancel. Back presses and outside touches close
    // the dialog without calling the listener.
    listener.onOptionSelected(-1);
    dismiss();
  }

  /**
   * The title view is only ever made visible here, which suggests it starts hidden. It is bound in
   * onCreate, so this must be called after the dialog has been created.
   */
  public void setTitleText(String title) {
    if (mTitleView.getVisibility() != View.VISIBLE) {
      mTitleView.setVisibility(View.VISIBLE);
    }

    mTitleView.setText(title);
  }

  @Override
  public void setTitle(int titleId) {
    setTitleText(context.getString(titleId));
  }

  /**
   * Caches a row's label so that recycled rows skip findViewById.
   */
  static class ViewHolder {
    TextView label;
  }

  class OptionAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return options.size();
    }

    @Override
    public Object getItem(int position) {
      return options.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A null convertView means there is no row to recycle, so a new one is inflated and its
      // holder is stored as the view's tag.
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_dialog_option, parent, false);
        holder = new ViewHolder();
        // The label in the option row layout has the id phone_number.
        holder.label = (TextView) convertView.findViewById(R.id.phone_number);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      holder.label.setText(options.get(position));
      return convertView;
    }
  }

  /**
   * Receives an option index from 0 up, or -1 for cancel.
   */
  public interface OptionListener {
    public void onOptionSelected(int position);
  }
}
