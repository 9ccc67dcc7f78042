/*
 * Accepts only directory entries whose name exactly and case-sensitively equals the expected
 * file's name, whatever the directory.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class FileNameMatcher implements FilenameFilter {

    private File expectedFile;

    FileNameMatcher(File expectedFile) {
        this.expectedFile = expectedFile;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.equals(this.expectedFile.getName());
    }

}
