/*
 * Checks both signs Root accepts: the test-keys tag anywhere in the comma-separated tags, and an
 * existing file at one of SU_PATHS, shown by pointing the last entry at a temp file while the tags
 * say release-keys.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RootTest {

    @Test
    public void rootedByTestKeysOrSuBinaryOnly() throws IOException {
        ShadowBuild.setTags("release-keys");
        assertFalse(new Root().isDeviceRooted());

        ShadowBuild.setTags("dev-keys,test-keys");
        assertTrue(new Root().isDeviceRooted());

        ShadowBuild.setTags("release-keys");
        File su = File.createTempFile("su_", null);
        String path = Root.SU_PATHS[Root.SU_PATHS.length - 1];
        // SU_PATHS is a static array shared by every Root, so finally restores the entry and
        // deletes the file.
        Root.SU_PATHS[Root.SU_PATHS.length - 1] = su.getPath();
        try {
            assertTrue(new Root().isDeviceRooted());
        } finally {
            Root.SU_PATHS[Root.SU_PATHS.length - 1] = path;
            su.delete();
        }
    }
}
