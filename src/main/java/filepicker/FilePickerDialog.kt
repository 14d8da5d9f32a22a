/*
 * Builds a title and a list in code and fills the list from the folder held in current. Tapping a
 * folder moves current there and refills the same list. Tapping a file reports its absolute path
 * to the listener and closes the sheet. Title, extensions and the folder flag travel in the
 * fragment arguments.
 */
package filepicker

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import java.io.File

/**
 * Bottom sheet that browses the device storage from the Download folder and hands back the file
 * the user taps; only files whose names end with one of the given extensions are listed, and
 * folders are listed (to open them) when browseFolders is set.
 */
class FilePickerDialog : HeightLimitedBottomSheet() {

    /** A picked file. */
    class PickedFile(val filePath: String)

    private var onFilePicked: ((PickedFile) -> Unit)? = null
    /**
     * Changes only when the user opens a folder or the ".." row.
     */
    private var current: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    fun setOnFilePickedListener(listener: (PickedFile) -> Unit) {
        onFilePicked = listener
    }

    fun show(manager: FragmentManager) = showDialog(manager)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val title = TextView(requireContext()).apply {
            text = args.getString(KEY_TITLE)
            // These padding values are in pixels.
            setPadding(48, 36, 48, 24)
            textSize = 17f
        }
        val list = ListView(requireContext())
        show(list)
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    private fun show(list: ListView) {
        val args = requireArguments()
        val extensions = args.getStringArray(KEY_EXTENSIONS).orEmpty()
        val browseFolders = args.getBoolean(KEY_BROWSE_FOLDERS)
        // A folder whose listFiles gives null shows an empty list. Extension matching ignores
        // case, so "pdf" lists both a.pdf and B.PDF. Sorting puts folders first, since false
        // orders before true, then names alphabetically, ignoring case.
        val entries = (current.listFiles() ?: emptyArray()).filter { file ->
            if (file.isDirectory) browseFolders && !file.isHidden
            else extensions.any { file.name.endsWith(it, ignoreCase = true) }
        }.sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
        // The ".." row appears only when folders may be browsed and the parent folder can be read.
        val parent = current.parentFile?.takeIf { browseFolders && it.canRead() }
        val rows = listOfNotNull(parent?.let { ".." }) + entries.map { if (it.isDirectory) it.name + "/" else it.name }
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
        list.setOnItemClickListener { _, _, position, _ ->
            val file = if (parent != null) (if (position == 0) parent else entries[position - 1]) else entries[position]
            if (file.isDirectory) {
                current = file
                // Recomputes parent and entries, and sets a new adapter and click listener for the
                // new folder.
                show(list)
            } else {
                onFilePicked?.invoke(PickedFile(file.absolutePath))
                dismiss()
            }
        }
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_EXTENSIONS = "extensions"
        private const val KEY_BROWSE_FOLDERS = "browseFolders"

        /**
         * onCreateView calls requireArguments, which throws when no arguments are set, so
         * instances need the arguments this method supplies.
         */
        fun newInstance(title: String, extensions: Array<String>, browseFolders: Boolean): FilePickerDialog =
            FilePickerDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putStringArray(KEY_EXTENSIONS, extensions)
                    putBoolean(KEY_BROWSE_FOLDERS, browseFolders)
                }
            }
    }
}
