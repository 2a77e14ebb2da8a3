/*
 * Callback pair for showing and hiding a progress indicator.
 */
package com.ralmezo.app.interfaces;

public interface ProgressListener {
  void showProgress();
  void hideProgress();
}
