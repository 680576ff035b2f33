/*
 * Fills the shared page layout with four lines built from the reader's current file path: the
 * name, the extension, the formatted size and the path itself.
 */
package com.tencent.mtt.filereader;

import android.content.Context;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * The file's details over the document: its name, type, size and place.
 */
public class PreviewView extends PageView {

    public PreviewView(Context context, FileReaderView reader) {
        super(context, reader, ResourceUtils.getString("reader_menu_preview"));
        // The path is read once, at construction, so the page shows the file that was open when it
        // was built.
        String path = reader.getFilePath();
        addLine(ResourceUtils.formatString("reader_preview_name", FileReaderView.getFileName(path)));
        addLine(ResourceUtils.formatString("reader_preview_type", FileReaderView.getFileExt(path)));
        addLine(ResourceUtils.formatString("reader_preview_size", UiUtils.formatFileSize(path)));
        addLine(ResourceUtils.formatString("reader_preview_path", path));
    }
}
