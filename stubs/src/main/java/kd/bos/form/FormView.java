// Stand-in for the host platform's API: a form as the user sees it. Loading and refreshing do
// nothing here; the last message shown is kept.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.BasedataEdit;

public class FormView {
    private final FormModel model = new FormModel();
    private final Map<String, BasedataEdit> controls = new HashMap<>();
    private String message;

    public FormModel getModel() {
        return model;
    }

    public BasedataEdit getControl(String key) {
        return controls.computeIfAbsent(key, BasedataEdit::new);
    }

    public void showLoading(LocaleString text) {
    }

    public void hideLoading() {
    }

    public void updateView(String key) {
    }

    public void showMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
