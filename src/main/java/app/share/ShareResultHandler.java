package app.share;

import android.widget.Toast;

import com.meldalin.mobile.quickadd.share.ShareActivity;

import okhttp3.RequestBody;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Kind 0 expects a String, kind 1 a RequestBody, and any other kind a Throwable. A mismatched object
 * throws ClassCastException.
 */
public final class ShareResultHandler implements io.reactivex.functions.Consumer {

  // selects which of the activity's callbacks this handler runs
  public final int kind;

  public final ShareActivity activity;

  public ShareResultHandler(ShareActivity shareActivity, int kind) {
    this.kind = kind;
    this.activity = shareActivity;
  }

  @Override
  public final void accept(Object obj)
      throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
      NoSuchProviderException {
    int kind = this.kind;
    ShareActivity shareActivity = this.activity;
    switch (kind) {
      case 0:
        String text = (String) obj;
        // Empty text shows nothing.
        if (!text.isEmpty()) {
          Toast.makeText(shareActivity, text, Toast.LENGTH_SHORT).show();
          return;
        }
        return;
      case 1:
        ShareActivity.sendRequest(shareActivity, (RequestBody) obj);
        return;
      default:
        ShareActivity.showError(shareActivity, (Throwable) obj);
        return;
    }
  }
}
