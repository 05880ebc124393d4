package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Replacement for Firebase Storage (stubs/): an object's path, kept as a file. */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder out = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(part);
        }
        return new StorageReference(storage, out.toString());
    }

    private File file() {
        return new File(storage.folder, path);
    }

    /** The source is read through the app's ContentResolver, as a picked picture is. */
    public UploadTask putFile(Uri uri) {
        try {
            InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
            if (in == null) throw new FileNotFoundException("Can't open " + uri);
            return store(in);
        } catch (IOException | SecurityException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        return store(new ByteArrayInputStream(bytes));
    }

    /**
     * Runs on the calling thread, so the returned task is already complete.
     */
    private UploadTask store(InputStream in) {
        File file = file();
        file.getParentFile().mkdirs();
        try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
            source.transferTo(out);
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(new StorageMetadata(this))));
    }

    /** A file: URL, which Glide and Picasso load on this machine. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) return Tasks.forException(notFound());
        return Tasks.forResult(Uri.fromFile(file));
    }

    public Task<Void> delete() {
        if (!file().delete()) return Tasks.forException(notFound());
        return Tasks.forResult(null);
    }

    /**
     * A plain FileNotFoundException; the real client fails with a StorageException carrying an
     * error code.
     */
    private FileNotFoundException notFound() {
        return new FileNotFoundException("Object does not exist at location: " + path);
    }
}
