// Stand-in for the TBS (Tencent Browsing Service) document reader, a renderer that no registry serves:
// it shows a text file's text, and of the other types it takes only the file's name and size.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private static final List<String> SUPPORTED = Arrays.asList(
            "txt", "pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx");

    private final ReaderCallback callback;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
    }

    public static boolean isSupportExt(Context context, String ext) {
        return ext != null && SUPPORTED.contains(ext.toLowerCase());
    }

    public boolean preOpen(String ext, boolean fromMenu) {
        return isSupportExt(getContext(), ext);
    }

    public void openFile(Bundle bundle) {
        File file = new File(bundle.getString("filePath"));
        TextView view = new TextView(getContext());
        try {
            // In this stub only a .txt file's text is shown, and every other type shows just its
            // name and size in bytes; the TBS reader, by contrast, renders the pages of PDF and
            // Office documents inside the view.
            view.setText(file.getName().toLowerCase().endsWith(".txt")
                    ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    : file.getName() + " (" + file.length() + " bytes)");
        } catch (IOException e) {
            view.setText(e.toString());
        }
        ScrollView scroller = new ScrollView(getContext());
        scroller.addView(view);
        addView(scroller);
        callback.onCallBackAction(0, file.getPath(), null);
    }

    public void onStop() {
        removeAllViews();
    }
}
