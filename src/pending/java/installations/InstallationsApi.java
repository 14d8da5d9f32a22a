/*
 * Interface giving Task results for an installation ID and for an auth token, optionally
 * force-refreshed.
 */
package installations;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.g_2;

public interface InstallationsApi {

  @NonNull
  Task<String> getId();

  @NonNull
  Task<g_2> getAuthToken(boolean forceRefresh);
}
