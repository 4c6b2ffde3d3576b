package com.valvovex.theme;

import android.support.annotation.Keep;

/**
 * Contents of a custom theme's values.json, read by CustomTheme with Gson. Colors are ARGB ints.
 * A field left out of the file stays null and CustomTheme uses the BaseTheme value.
 */
@Keep
public class ThemeValues {
  public Integer confirmBtnNormalColor;
  public Integer confirmBtnPressedColor;
  public Integer workspaceIconTextColor;
  public Integer workspaceIconTextShadowColor;
  public Float workspaceIconTextShadowRadius;
  public Integer appsIconTextShadowColor;
  public Float appsIconTextShadowRadius;
  public Integer selectedCcTabBackground;
  public Integer unselectedCcTabBackground;
  public Integer desktopContactBorderColor;
  public Integer dateAndWeatherTimeTextColor;
  public Integer dateAndWeatherWeekTextColor;
  public Integer dateAndWeatherDateTextColor;
}
