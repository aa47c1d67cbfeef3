// Stand-in for this build: io.paperdb.Paper (Paper), not served here. A small key-value store:
// each book is a folder under <files>/paper/, each key a file holding the Java-serialized value.
package io.paperdb;

import android.content.Context;

import java.io.File;

public final class Paper {

    private static File root;

    private Paper() {}

    public static void init(Context context) {
        root = new File(context.getFilesDir(), "paper");
    }

    public static Book book() {
        return book("io.paperdb");
    }

    public static Book book(String name) {
        return new Book(new File(root, name));
    }
}
