/*
 * Stand-in for the native game's side of JavaJNI: doCAction lives in the game's C++ library, which
 * is not part of this project. A Robolectric shadow, named in robolectric.properties, that prints
 * and records, in order, each code that native code would get.
 */
package cyf.tool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JavaJNI.class)
public class ShadowJavaJNI {
    public static final List<Integer> codes = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void doCAction(int code) {
        System.out.println("doCAction: " + code);
        codes.add(code);
    }
}
