/*
 * Serves files to other apps through content URIs of the form root-name/file-name, mapping each
 * root name to a folder read from the gr_file_paths XML resource. The map is filled lazily on the
 * first lookup. openFile and query resolve the URI through getFile, getType looks only at the
 * file's extension, and writes are refused.
 */
package com.solsavio.mobile.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the downloaded APKs to the package installer (CommonFunctionUtils.install):
 * content://&lt;pkg&gt;.solsavio.fileprovider/&lt;name&gt;/&lt;file&gt;, where res/xml/gr_file_paths maps each
 * name to a folder (external-path, files-path, cache-path).
 */
public class GrFileProvider extends ContentProvider {

    /**
     * Maps each root name to its folder; readPaths fills it, and it is read under getFile's lock.
     */
    private final Map<String, File> roots = new HashMap<String, File>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized File getFile(Uri uri) throws FileNotFoundException {
        // An empty map means readPaths has not run or found nothing, so a failed read is tried
        // again on the next request.
        if (roots.isEmpty()) {
            readPaths();
        }
        List<String> segments = uri.getPathSegments();
        // Only two-segment paths are accepted. For example, /apk/game.apk resolves to
        // roots["apk"]/game.apk; deeper paths or an unknown root give FileNotFoundException.
        File root = segments.size() == 2 ? roots.get(segments.get(0)) : null;
        if (root == null || segments.get(1).equals("..")) {
            throw new FileNotFoundException(uri.toString());
        }
        return new File(root, segments.get(1));
    }

    private void readPaths() {
        // getIdentifier returns 0 when the resource is absent. getXml(0) then throws, and the
        // catch below swallows it, leaving the map empty.
        int id = getContext().getResources().getIdentifier("gr_file_paths", "xml", getContext().getPackageName());
        try (XmlResourceParser parser = getContext().getResources().getXml(id)) {
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlResourceParser.START_TAG) {
                    continue;
                }
                File base = null;
                if (parser.getName().equals("external-path")) {
                    base = Environment.getExternalStorageDirectory();
                } else if (parser.getName().equals("files-path")) {
                    base = getContext().getFilesDir();
                } else if (parser.getName().equals("cache-path")) {
                    base = getContext().getCacheDir();
                }
                // Tags other than the three known ones, such as the enclosing root element, give
                // no base and are skipped.
                if (base != null) {
                    roots.put(parser.getAttributeValue(null, "name"),
                            new File(base, parser.getAttributeValue(null, "path")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored; files are always opened read-only.
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Only the file name's extension decides the type.
        return uri.getLastPathSegment().endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFile(uri);
        } catch (FileNotFoundException e) {
            // A URI that does not resolve gives a null cursor rather than an exception.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // The projection is ignored: the single row always holds the display name and size, and
        // length() is 0 for a file that does not exist.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
