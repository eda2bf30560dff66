// Stand-in for the host platform's API: the base of a form plug-in. The host sets the view and
// fires the events.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.FormModel;
import kd.bos.form.FormView;
import kd.bos.form.events.AfterDoOperationEventArgs;

public abstract class AbstractFormPlugin {
    private FormView view;

    public void setView(FormView view) {
        this.view = view;
    }

    public FormView getView() {
        return view;
    }

    public FormModel getModel() {
        return view.getModel();
    }

    public void registerListener(EventObject e) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
    }

    public void addItemClickListeners(String... keys) {
    }
}
