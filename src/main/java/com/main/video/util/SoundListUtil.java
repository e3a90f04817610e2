package com.main.video.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Deep copies of the project's entity lists (sounds, voices, stickers, texts, clips), so an editor
 * screen can keep the list it was opened with and put it back on cancel.
 */
public class SoundListUtil {

    /**
     * Returns a deep copy of the list: every entry goes through serialization, so later changes to
     * the originals do not reach the copies. Entries that cannot be copied are left out; a null
     * list gives an empty one.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> List<T> copyList(List<T> list) {
        List<T> copy = new ArrayList<T>();
        if (list == null) {
            return copy;
        }
        for (T item : list) {
            if (item == null) {
                continue;
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(item);
                out.close();
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
                copy.add((T) in.readObject());
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return copy;
    }

    /**
     * Returns a deep copy of one object through serialization, or null when it cannot be copied.
     */
    public static Object deepCopy(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            Object copy = in.readObject();
            in.close();
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
