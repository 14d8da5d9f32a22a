/*
 * Static helper that asks for READ_EXTERNAL_STORAGE for a LocalStorageFragment with request code
 * 0. requestPermission loads the directory at once if the permission is already held. Otherwise it
 * stores one pending load in a static field and requests the permission. onPermissionResult runs
 * that load only when every permission was granted; otherwise it shows the fragment's prompt. A
 * newer request replaces an older pending one.
 */
package filepicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.GrantedAction;
import permissions.PermissionChecks;

import java.lang.ref.WeakReference;

final class StoragePermissions {
    private static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE"};
    private static GrantedAction pendingAction;

    static void onPermissionResult(@NonNull LocalStorageFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 0) {
            if (PermissionChecks.allGranted(grantResults)) {
                if (pendingAction != null) {
                    pendingAction.perform();
                }
            } else {
                fragment.requestStoragePermission();
            }
            // Cleared on grant and on denial, so a stale load never runs on a later result.
            pendingAction = null;
        }
    }

    static void requestPermission(@NonNull LocalStorageFragment fragment, String str, Integer storage) {
        FragmentActivity fragmentActivity = fragment.requireActivity();
        if (PermissionChecks.hasAll(fragmentActivity, storagePermissions)) {
            fragment.loadDirectory(str, storage);
        } else {
            pendingAction = new PendingDirectoryAction(fragment, str, storage);
            fragment.requestPermissions(storagePermissions, 0);
        }
    }

    private static final class PendingDirectoryAction implements GrantedAction {
        /**
         * Held weakly, so the static pending action does not keep the fragment alive; if the
         * fragment is collected, perform does nothing.
         */
        private final WeakReference<LocalStorageFragment> fragmentRef;
        private final String path;
        private final Integer storageFlag;

        private PendingDirectoryAction(@NonNull LocalStorageFragment fragment, String str, Integer storage) {
            fragmentRef = new WeakReference<>(fragment);
            path = str;
            storageFlag = storage;
        }

        @Override
        public void perform() {
            LocalStorageFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.loadDirectory(path, storageFlag);
        }
    }
}
