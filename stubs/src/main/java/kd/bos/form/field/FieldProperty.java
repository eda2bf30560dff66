// Stand-in for the host platform's API: the field behind a control, known by its key.
package kd.bos.form.field;

public class FieldProperty {
    private final String name;

    public FieldProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
