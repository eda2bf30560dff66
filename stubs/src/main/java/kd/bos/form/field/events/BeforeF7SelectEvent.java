// Stand-in for the host platform's API: the event before an F7 field opens its list.
package kd.bos.form.field.events;

import kd.bos.form.field.FieldProperty;
import kd.bos.list.ListShowParameter;

public class BeforeF7SelectEvent {
    private final FieldProperty property;
    private final ListShowParameter formShowParameter;
    private boolean cancel;

    public BeforeF7SelectEvent(FieldProperty property, ListShowParameter formShowParameter) {
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public FieldProperty getProperty() {
        return property;
    }

    public ListShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
