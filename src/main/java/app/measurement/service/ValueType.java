/*
 * Enumeration of value kinds, each carrying a fixed integer number and a toString that shows the
 * class, identity hash, number and name.
 */
package app.measurement.service;

public enum ValueType implements ProtoEnum {
    UNKNOWN(0),
    STRING(1),
    NUMBER(2),
    BOOLEAN(3),
    STATEMENT(4);

    public final int number;

    private ValueType(int value) {
        this.number = value;
    }

    @Override
    public final String toString() {
        // For example, STRING prints as <app.measurement.service.ValueType@hash number=1
        // name=STRING>, where the hex hash differs between runs.
        return "<" + ValueType.class.getName() + '@' + Integer.toHexString(System.identityHashCode(this)) + " number=" + this.number + " name=" + this.name() + '>';
    }
}
