package imports;

import java.util.ArrayList;

import app.session.ImportResult;
import common.ValuePair;

/** A file that could not be imported: its path and the errors found in it. */
public class ImportFailure extends ValuePair<String, ArrayList<ImportResult.ImportError>> {

    public ImportFailure(String path, ArrayList<ImportResult.ImportError> errors) {
        super(path, errors);
    }
}
