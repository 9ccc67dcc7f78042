package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class FileNameMatcher implements FilenameFilter {

    private File expectedName;

    FileNameMatcher(File expectedName) {
        this.expectedName = expectedName;
    }

    @Override
    public final boolean accept(File file, String name) {
        return name.equals(this.expectedName.getName());
    }

}
