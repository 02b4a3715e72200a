/*
 * Content provider that serves APK files from DownloadTask.apkDir read-only. uriFor builds an
 * address from the package name and the file name. openFile and query map that address back to a
 * file in the same directory, and installers read the package through openFile. All writes are
 * refused. The authority must match this provider's manifest entry or the address cannot be
 * resolved.
 */
package com.xy.common.xysdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把 apkDownloads 目录中的安装包以 content:// 地址交给系统安装器（Android 7 起不能传 file://）。
 * 地址：content://<包名>.xyapk/<文件名>
 */
public class ApkFileProvider extends ContentProvider {

    static Uri uriFor(Context context, File file) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".xyapk").appendPath(file.getName()).build();
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        // Wrapping the segment in File and taking getName() drops any directory parts, so only
        // files directly inside the apk directory can be reached.
        File file = new File(DownloadTask.apkDir(getContext()), new File(uri.getLastPathSegment()).getName());
        // A missing file or a directory throws; openFile passes the exception on, and query turns
        // it into null.
        if (!file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up, because each call resolves its file on demand.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored, and files are always opened read-only.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        // Returns the name and byte size that installers and pickers ask for; the projection is
        // ignored and both columns are always returned.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update always throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
