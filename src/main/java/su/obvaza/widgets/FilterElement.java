/*
 * Contract for an element exposing a String array property and a String value.
 */
package su.obvaza.widgets;

public interface FilterElement {

    public String[] getProperty();
    public String getValue();
    public void setValue(String value);

}
