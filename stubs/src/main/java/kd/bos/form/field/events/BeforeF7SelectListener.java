// Stand-in for the host platform's API: listens for an F7 field about to open its list.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
