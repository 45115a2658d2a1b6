/*
 * Gives the base consent flow its two pages and its resource ids. Both pages are built on views
 * found in the activity, with the theme's fonts, the launcher icon, the app name and the flow's
 * rgpdListener.
 */
package app.promo;

import consent.BaseFirstPage;
import consent.BaseSecondPage;
import fun.fenralio.bih.R;
import rgpd.BaseRgpdFlow;
import rgpd.RgpdBlock;

public class RgpdConsentPages extends BaseRgpdFlow {
  public RgpdConsentPages() {
    super(
        "");
  }

  @Override
  protected RgpdBlock createBlock(String packageName) {
    return super.createBlock(packageName);
  }

  @Override
  public String getAppName() {
    return activity.getString(R.string.app_name);
  }

  @Override
  public BaseFirstPage createRgpdPage1() {
    // Page 1 and page 2 receive the same icon, app name and listener. Only page 2 also takes
    // isTablet.
    return new FirstConsentPage(activity.findViewById(R.id.include_block_rgpd_page_1),
        theme.getFontLight(), theme.getFontBold(), activity, getIconId(),
        getAppName(), rgpdListener);
  }

  @Override
  public BaseSecondPage createRgpdPage2(boolean isTablet) {
    return new SecondConsentPage(activity.findViewById(R.id.include_block_rgpd_page_2),
        theme.getFontLight(), theme.getFontBold(), activity, getIconId(),
        getAppName(), rgpdListener, isTablet);
  }

  @Override
  public int getMainAdId() {
    return R.id.main_ad;
  }

  public int getIconId() {
    return R.mipmap.ic_launcher;
  }

  @Override
  public int getAdContainerId() {
    return R.id.main_ad;
  }

  @Override
  public int getAdViewId() {
    return R.id.main_ad;
  }
}
