// Stand-in for the host platform's API: an F7 field. A click fires its listeners and opens the
// list unless one of them cancels.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit {
    private final String key;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key) {
        this.key = key;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** The list that opens, with the filter the listeners set, or null when one cancels. */
    public ListShowParameter click() {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(new FieldProperty(key), new ListShowParameter());
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(event);
        }
        return event.isCancel() ? null : event.getFormShowParameter();
    }
}
