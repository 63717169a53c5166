/*
 * Walks the local videos screen using files written straight into the video folder. It covers list
 * order and size text, a tap that opens a row's buttons and plays the video, long-press
 * multi-select with select all and back, rename with its three refusals, and single and batch
 * delete. It also covers a rotation, reopening the screen and emptying the list. The helpers write
 * files with set modification times, drive the rename dialog, and read the visible row names,
 * which is how most steps are checked.
 */
package com.ixsatro.rectools.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatro.common.model.LocalVideo;
import com.ixsatro.rectools.R;
import com.ixsatro.rectools.SDCardFileObserver;
import com.ixsatro.rectools.adapter.LocalVideoListAdapter;
import com.ixsatro.rectools.ui.RecActivity;
import com.ixsatro.rectools.ui.RecordVideoActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import host.Host;
import host.HostTest;

/** Job 5: the local videos screen. */
public class LocalVideosTest extends HostTest {
    private final Host host = Host.get();

    /**
     * The modification time is set after the stream closes, since writing would reset it. The rows
     * come newest first by these times.
     */
    private static void write(File file, int size, long modified) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        assertTrue(file.setLastModified(modified));
    }

    /**
     * Taps the row only if its rename button is not already showing, so repeated renames of one
     * row skip the tap. The name field is found by its current text and replaced.
     */
    private void rename(String from, String to, String toast) {
        if (!Host.screen().contains("重命名")) {
            host.click(from);
        }
        host.click("重命名");
        host.type(from, to);
        host.click("确定");
        String screen = Host.screen();
        assertTrue(screen, screen.contains("[Toast] " + toast));
    }

    /**
     * Joins the name text of each visible child row, top to bottom, separated by spaces.
     */
    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.video_name)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void listRenameDeleteAndMultiSelect() throws Exception {
        final File folder = new File(SDCardFileObserver.getVideoDefaultPath());
        long now = System.currentTimeMillis();
        // 3 MiB, shown as 3M. The other two files add too little to move the 3.0M total.
        write(new File(folder, "old.mp4"), 3 * 1024 * 1024, now - 3000000);
        write(new File(folder, "mid.mp4"), 2000, now - 2000000);
        write(new File(folder, "new.mp4"), 100, now - 1000000);
        // Waits for the folder observer to add all three rows before the screen opens.
        assertTrue(host.await(() -> LocalVideo.count(LocalVideo.class) == 3, 5000));

        Host.launch(RecActivity.class);
        host.click("本地视频");
        RecordVideoActivity screen = host.top(RecordVideoActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.fragment_upload_video_list);
        assertEquals("new mid old", names(list));
        assertEquals("3M", ((TextView) list.getChildAt(2).findViewById(R.id.video_size)).getText().toString());
        assertTrue(Host.screen().contains("3个视频，共3.0M"));

        // A tap opens the row's buttons; its picture plays the video.
        host.click("old");
        View row = list.getChildAt(2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btns_layout).getVisibility());
        host.click(row.findViewById(R.id.video_image));
        Intent play = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(new File(folder, "old.mp4").getPath(), play.getData().getPath());

        // A long press selects; a row recycled for another video keeps the first one's flag;
        // select all; back leaves the selection; a batch delete of one leaves the others.
        host.longClick("new");
        LocalVideoListAdapter adapter = (LocalVideoListAdapter) list.getAdapter();
        // Child 0, the selected new row, is rebound as position 1. mCheckState[0] staying 1 shows
        // the flag follows the position, not the reused view.
        adapter.getView(1, list.getChildAt(0), list);
        assertEquals(1, adapter.mCheckState[0]);
        host.click("全选");
        assertTrue(adapter.isAllChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.record_video_head).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.long_click_delete_layout).getVisibility());
        host.back();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.record_video_head).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.long_click_delete_layout).getVisibility());
        host.longClick("new");
        host.click("删除");
        // The second 删除 confirms the dialog that the first one opens.
        host.click("删除");
        assertEquals("mid old", names(list));

        // Rename refuses an empty name, one over 70, and one taken; then it renames the row's file.
        rename("old", "", "视频名称不能为空");
        // Only 36 characters, yet refused as over 70, so the limit is not a plain count of chars.
        rename("old", new String(new char[36]).replace('\0', '长'), "视频名称不能超过70个字符");
        // mid.mp4 exists, so renaming onto it is refused and both files stay.
        rename("old", "mid", "mid.mp4文件已经存在");
        // new.mp4 was deleted above, so the name is free again.
        rename("old", "new", "重命名成功");
        assertTrue(new File(folder, "new.mp4").exists());
        assertTrue(new File(folder, "mid.mp4").exists());
        assertEquals("mid new", names(list));

        // After a rotation the header still follows the selection, and back closes the screen.
        host.rotate();
        // Rotation recreates the activity, so the screen reference is fetched again.
        screen = host.top(RecordVideoActivity.class);
        host.longClick("mid");
        assertEquals(View.GONE, screen.findViewById(R.id.record_video_head).getVisibility());
        host.back();
        host.back();
        assertTrue(host.top() instanceof RecActivity);
        host.click("本地视频");
        screen = host.top(RecordVideoActivity.class);
        // The list view is looked up again in the reopened screen, whose rows must still read mid
        // new.
        list = (ListView) screen.findViewById(R.id.fragment_upload_video_list);
        assertEquals("mid new", names(list));

        host.click("new");
        host.click("删除");
        host.click("删除");
        assertFalse(new File(folder, "new.mp4").exists());
        assertEquals("mid", names(list));

        host.longClick("mid");
        host.click("删除");
        // A multi-select delete asks with its own prompt before removing anything.
        Host.find("确定删除所选视频？");
        host.click("删除");
        // No .mp4 remains in the folder after the last delete.
        assertEquals(0, folder.listFiles(new java.io.FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".mp4");
            }
        }).length);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_video_data_layout).getVisibility());
        // With no videos left, this button returns to the main screen.
        host.click(R.id.rec_video_iv);
        assertTrue(host.top() instanceof RecActivity);
    }
}
