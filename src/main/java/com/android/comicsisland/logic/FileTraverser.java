/*
 * Groups the images the media store lists by their parent folder, for one picker entry per folder.
 * listFolders asks only for each image's file path, newest first by date added, and reads the
 * cursor once. A map keyed by the folder's absolute path builds one FileTraversal per folder and
 * adds each path to it. Any failure is printed, and the folders gathered so far are returned.
 */
package com.android.comicsisland.logic;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the folders of images on the device (from the media store), for the image picker.
 */
public class FileTraverser {

    private final Context context;

    public FileTraverser(Context context) {
        this.context = context;
    }

    /** Each folder holding images, named after the folder, with its images newest first. */
    public List<FileTraversal> listFolders() {
        // Insertion order is kept, and rows arrive newest first, so the folder holding the most
        // recently added image comes first.
        Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                File parent = new File(path).getParentFile();
                // A path with no parent, such as "a.jpg", is grouped under the key "" with an
                // empty folder name.
                String folder = parent == null ? "" : parent.getAbsolutePath();
                FileTraversal traversal = folders.get(folder);
                if (traversal == null) {
                    traversal = new FileTraversal();
                    traversal.fileName = parent == null ? "" : parent.getName();
                    folders.put(folder, traversal);
                }
                // Paths are added in cursor order, so each folder's list stays newest first.
                traversal.filePaths.add(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs in finally, so the cursor is released even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The result is a new list and never null; an empty or failed query gives an empty list.
        return new ArrayList<FileTraversal>(folders.values());
    }
}
