/*
 * File picker fragment that browses the local file system from the external storage root.
 * requestDirectory chooses how to get access to storage. From API 30 it tries the all-files-access
 * settings screen. Below that, or when no activity handles that screen, it asks for
 * READ_EXTERNAL_STORAGE through StoragePermissions. Every path that ends with access granted calls
 * loadDirectory, which shows the directory. When access is refused, a prompt to grant storage
 * permission is shown.
 */
package filepicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.samplekit.utils.CursorUtils;

import fileitems.PickedFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LocalStorageFragment extends BaseFilePickerFragment
{
    /**
     * Request code for the settings screen; it matches the 0 passed to startActivityForResult and
     * is checked in onActivityResult.
     */
    private final int defaultMode = 0;
    /**
     * The path and storage value are remembered so that onActivityResult can resume the load after
     * the user returns from settings.
     */
    private String pendingPath;
    private Integer pendingParam;

    public static LocalStorageFragment newInstance(Bundle bundle)
    {
        Bundle arguments = new Bundle();
        // Default title; it is put in first, so a "title" in the caller's bundle overrides it.
        arguments.putString("title", "本机");
        if (bundle != null)
        {
            arguments.putAll(bundle);
        }
        LocalStorageFragment fragment = new LocalStorageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void checkAllFilesAccess(String str, Integer storage)
    {
        pendingPath = str;
        pendingParam = storage;
        Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
        // If no activity handles the all-files-access intent, the code falls back to the runtime
        // permission request.
        if (requireContext().getPackageManager().resolveActivity(intent, 0) == null)
        {
            StoragePermissions.requestPermission(this, str, storage);
        }
        else if (Environment.isExternalStorageManager())
        {
            // Access is already granted, so the directory loads without leaving the screen.
            loadDirectory(str, storage);
        }
        else
        {
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected List<PickedFileItem> listDirectory(String str)
    {
        try
        {
            List<PickedFileItem> arrayList = new ArrayList<>();
            // listFiles returns null when the path is not a readable directory, which gives an
            // empty list here.
            File[] listFiles = new File(str).listFiles();
            if (listFiles != null)
            {
                for (File file : listFiles)
                {
                    // Each item's id is the File hash code, and entries for which createItem
                    // returns null are left out.
                    PickedFileItem item = createItem(file.hashCode(), null, file.getAbsolutePath());
                    if (item != null)
                    {
                        arrayList.add(item);
                    }
                }
            }
            return arrayList;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception while listing gives null rather than an empty list.
            return null;
        }
    }

    public void requestStoragePermission()
    {
        showMessage("请授予存储权限");
    }


    public void loadDirectory(String str, Integer storage)
    {
        showDirectory(str, storage);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent)
    {
        super.onActivityResult(i, i2, intent);
        int i3 = Build.VERSION.SDK_INT;
        // The SDK check is needed because Environment.isExternalStorageManager exists only from
        // API 30.
        if (i == defaultMode && i3 >= 30)
        {
            if (Environment.isExternalStorageManager())
            {
                loadDirectory(pendingPath, pendingParam);
            }
            else
            {
                requestStoragePermission();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] strArr, @NonNull int[] iArr)
    {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Forwarded so StoragePermissions can run or drop its pending load for request code 0.
        StoragePermissions.onPermissionResult(this, i, iArr);
    }

    @Override
    protected File toFile(String str)
    {
        return new File(str);
    }

    @Override
    protected String getRootPath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    protected JSONArray queryToJson(Uri uri, String[] strArr, String str, String[] strArr2, String str2)
    {
        Cursor query = getContext().getContentResolver().query(uri, strArr, str, strArr2, str2);
        // The cursor is closed after conversion, and a null result becomes an empty JSONArray.
        JSONArray jsonArray = CursorUtils.toJsonArray(query);
        query.close();
        return jsonArray == null ? new JSONArray() : jsonArray;
    }

    @Override
    protected void requestDirectory(String str, int i)
    {
        // API 30 and above go through the all-files-access check first.
        if (Build.VERSION.SDK_INT >= 30)
        {
            checkAllFilesAccess(str, Integer.valueOf(i));
        }
        else
        {
            StoragePermissions.requestPermission(this, str, Integer.valueOf(i));
        }
    }
}
