// Test stand-in for a part of the phone: the working directory of the app's process, "/" on a
// phone. Nordic's DFU library names each entry of a firmware ZIP by its path resolved against that
// directory, less the leading "/"; under the JVM running the tests the directory is the project's
// folder, and no entry would keep its name. This shadow resolves the names against "/" as a phone
// does. Tests name it in @Config(shadows), with instrumentedPackages "no.nordicsemi.android.dfu.internal".
package ixsanex.app.base.Bluetooth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

@Implements(className = "no.nordicsemi.android.dfu.internal.ArchiveInputStream")
public class PhoneDfuArchive {

    /**
     * Replaces the library's method under Robolectric. The path is made canonical under "/" +
     * intendedDir, which resolves any "../" steps, and a path that starts outside that directory
     * throws. For example, intendedDir "fw" and "app.bin" give "/fw/app.bin", returned as
     * "fw/app.bin".
     */
    @Implementation
    protected String validateFilename(String filename, String intendedDir) throws IOException {
        String path = new File(new File("/", intendedDir), filename).getCanonicalPath();
        if (!path.startsWith(new File("/", intendedDir).getCanonicalPath())) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
        return path.substring(1);
    }
}
