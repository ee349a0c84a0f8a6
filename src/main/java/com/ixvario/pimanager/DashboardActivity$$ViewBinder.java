/*
 * Connects each view field of a DashboardActivity to its widget in a layout, and later drops those
 * references. bind asks the Finder for each required view by resource id inside source, then casts
 * it to the field's declared type. The quoted description names the field in the error raised when
 * a lookup or cast fails. unbind sets the same twenty-three fields back to null. Both methods must
 * name the same fields as the @Bind annotations on DashboardActivity, and bind must run before the
 * activity touches any of them.
 */
package com.ixvario.pimanager;

import android.view.View;

/**
 * T is bounded by DashboardActivity so the binder can write that class's package-visible fields
 * directly, which works only because it sits in the same package.
 */
public class DashboardActivity$$ViewBinder<T extends com.ixvario.pimanager.DashboardActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * source is the object searched for views, and the single View local is reused for every lookup.
   * Fields are filled in the order shown, so the first missing or mistyped id stops binding and
   * leaves every later field unset.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.rootScrollView, "field 'rootScrollView'");
    target.rootScrollView = finder.castView(view, R.id.rootScrollView, "field 'rootScrollView'");
    view = finder.findRequiredView(source, R.id.btnReboot, "field 'btnReboot'");
    target.btnReboot = finder.castView(view, R.id.btnReboot, "field 'btnReboot'");
    // The resource id is spelled btnShutDown while the field is btnShutdown; the error text names
    // the field, not the id.
    view = finder.findRequiredView(source, R.id.btnShutDown, "field 'btnShutdown'");
    target.btnShutdown = finder.castView(view, R.id.btnShutDown, "field 'btnShutdown'");
    view = finder.findRequiredView(source, R.id.systemInfoSpinner, "field 'systemInfoSpinner'");
    target.systemInfoSpinner = finder.castView(view, R.id.systemInfoSpinner, "field 'systemInfoSpinner'");
    view = finder.findRequiredView(source, R.id.systemUptimeLayout, "field 'systemUptimeLayout'");
    target.systemUptimeLayout = finder.castView(view, R.id.systemUptimeLayout, "field 'systemUptimeLayout'");
    view = finder.findRequiredView(source, R.id.systemOsLayout, "field 'systemOsLayout'");
    target.systemOsLayout = finder.castView(view, R.id.systemOsLayout, "field 'systemOsLayout'");
    view = finder.findRequiredView(source, R.id.txtUptimeValue, "field 'txtUptimeValue'");
    target.txtUptimeValue = finder.castView(view, R.id.txtUptimeValue, "field 'txtUptimeValue'");
    view = finder.findRequiredView(source, R.id.txtOperatingSystemValue, "field 'txtOperatingSystemValue'");
    target.txtOperatingSystemValue = finder.castView(view, R.id.txtOperatingSystemValue, "field 'txtOperatingSystemValue'");
    view = finder.findRequiredView(source, R.id.systemLoadSpinner, "field 'systemLoadSpinner'");
    target.systemLoadSpinner = finder.castView(view, R.id.systemLoadSpinner, "field 'systemLoadSpinner'");
    view = finder.findRequiredView(source, R.id.systemLoadLayout, "field 'systemLoadLayout'");
    target.systemLoadLayout = finder.castView(view, R.id.systemLoadLayout, "field 'systemLoadLayout'");
    view = finder.findRequiredView(source, R.id.systemLoadInfoLabels, "field 'systemLoadInfoLabels'");
    target.systemLoadInfoLabels = finder.castView(view, R.id.systemLoadInfoLabels, "field 'systemLoadInfoLabels'");
    view = finder.findRequiredView(source, R.id.cpuChart, "field 'cpuChart'");
    target.cpuChart = finder.castView(view, R.id.cpuChart, "field 'cpuChart'");
    view = finder.findRequiredView(source, R.id.ramChart, "field 'ramChart'");
    target.ramChart = finder.castView(view, R.id.ramChart, "field 'ramChart'");
    view = finder.findRequiredView(source, R.id.txtCpuPercentage, "field 'txtCpuPercentage'");
    target.txtCpuPercentage = finder.castView(view, R.id.txtCpuPercentage, "field 'txtCpuPercentage'");
    view = finder.findRequiredView(source, R.id.txtRamPercentage, "field 'txtRamPercentage'");
    target.txtRamPercentage = finder.castView(view, R.id.txtRamPercentage, "field 'txtRamPercentage'");
    view = finder.findRequiredView(source, R.id.txtCpuInfoLabel, "field 'txtCpuInfoLabel'");
    target.txtCpuInfoLabel = finder.castView(view, R.id.txtCpuInfoLabel, "field 'txtCpuInfoLabel'");
    view = finder.findRequiredView(source, R.id.txtRamInfoLabel, "field 'txtRamInfoLabel'");
    target.txtRamInfoLabel = finder.castView(view, R.id.txtRamInfoLabel, "field 'txtRamInfoLabel'");
    view = finder.findRequiredView(source, R.id.txtProcessesLabel, "field 'txtProcessesLabel'");
    target.txtProcessesLabel = finder.castView(view, R.id.txtProcessesLabel, "field 'txtProcessesLabel'");
    view = finder.findRequiredView(source, R.id.processListTableSpinner, "field 'processListTableSpinner'");
    target.processListTableSpinner = finder.castView(view, R.id.processListTableSpinner, "field 'processListTableSpinner'");
    view = finder.findRequiredView(source, R.id.processListTable, "field 'processListTable'");
    target.processListTable = finder.castView(view, R.id.processListTable, "field 'processListTable'");
    view = finder.findRequiredView(source, R.id.btnScrollToTop, "field 'btnScrollToTop'");
    target.btnScrollToTop = finder.castView(view, R.id.btnScrollToTop, "field 'btnScrollToTop'");
    view = finder.findRequiredView(source, R.id.adView, "field 'adView'");
    target.adView = finder.castView(view, R.id.adView, "field 'adView'");
  }

  /**
   * After this, any code that reads these fields gets null, so it must not run between unbind and
   * a new bind.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.rootScrollView = null;
    target.btnReboot = null;
    target.btnShutdown = null;
    target.systemInfoSpinner = null;
    target.systemUptimeLayout = null;
    target.systemOsLayout = null;
    target.txtUptimeValue = null;
    target.txtOperatingSystemValue = null;
    target.systemLoadSpinner = null;
    target.systemLoadLayout = null;
    target.systemLoadInfoLabels = null;
    target.cpuChart = null;
    target.ramChart = null;
    target.txtCpuPercentage = null;
    target.txtRamPercentage = null;
    target.txtCpuInfoLabel = null;
    target.txtRamInfoLabel = null;
    target.txtProcessesLabel = null;
    target.processListTableSpinner = null;
    target.processListTable = null;
    target.btnScrollToTop = null;
    target.adView = null;
  }
}
