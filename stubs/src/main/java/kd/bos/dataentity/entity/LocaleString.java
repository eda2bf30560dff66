// Stand-in for the host platform's API: a text in several languages; here only made empty.
package kd.bos.dataentity.entity;

public class LocaleString {
}
