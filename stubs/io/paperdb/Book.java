// Stand-in for this build: io.paperdb.Book (Paper), not served here. One folder of the Paper
// stand-in; values are written with Java serialization, one file per key.
package io.paperdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Book {

    private final File dir;

    Book(File dir) {
        this.dir = dir;
    }

    public <T> Book write(String key, T value) {
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key + ".pt")))) {
            out.writeObject(value);
        } catch (Exception e) {
            throw new RuntimeException("Paper: no se pudo escribir " + key, e);
        }
        return this;
    }

    public <T> T read(String key) {
        return read(key, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T read(String key, T defaultValue) {
        File file = new File(dir, key + ".pt");
        if (!file.exists()) return defaultValue;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (Exception e) {
            throw new RuntimeException("Paper: no se pudo leer " + key, e);
        }
    }

    public void delete(String key) {
        new File(dir, key + ".pt").delete();
    }
}
