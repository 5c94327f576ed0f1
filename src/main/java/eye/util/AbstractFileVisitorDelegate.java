/*
 * Base that keeps a FileImportVisitor and forwards its calls to it; setVisitor must run before any
 * instance method, since each one reads the visitor field.
 */
package eye.util;

import java.util.List;

public abstract class AbstractFileVisitorDelegate {
    FileImportVisitor visitor;

    /**
     * Both isEmpty overloads defer to FileImportVisitor.isEmpty; this static one accepts any
     * Object.
     */
    public static boolean isEmpty(Object string) {
        return FileImportVisitor.isEmpty(string);
    }

    public String[] getCurRow() {
        return visitor.curRow;
    }

    public boolean isEmpty(String string) {
        return FileImportVisitor.isEmpty(string);
    }

    public void setVisitor(FileImportVisitor visitor) {
        this.visitor = visitor;
    }

    @Override
    public String toString() {
        return visitor.toString();
    }

    protected List getColumnNames() {
        return visitor.columnNames;
    }

    protected String getPath() {
        return visitor.path;
    }

    protected void maybeThrow(RuntimeException e) {
        visitor.maybeThrow(e);
    }

    protected boolean stopOnError(Throwable t) {
        return visitor.stopOnError(t);
    }

    protected void warn(String s) {
        visitor.warn(s);
    }


}
