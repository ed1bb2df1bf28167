/*
 * Message type built on GeneratedMessageBase. A single default instance is created and registered
 * with the base class in a static block. invokeOperation then answers the base class's numbered
 * requests by returning a byte, a MessageInfo for the layout, a fresh instance, a builder or the
 * shared default.
 */
package app.measurement.service;

public final class ProtoRecord extends GeneratedMessageBase<ProtoRecord, MessageBuilder> implements Dispatchable {
    private static final ProtoRecord defaultInstance = new ProtoRecord();
    private int bitField;
    private String label = "";
    private long timestamp;

    static {
        // Registration runs once, at class initialisation, so the base class can find this default
        // instance before any message is built.
        GeneratedMessageBase.registerDefaultInstance(ProtoRecord.class, defaultInstance);
    }

    @Override  // app.measurement.service.GeneratedMessageBase
    public final Object invokeOperation(int operation, Object arg1, Object arg2) {
        Object fields[];
        switch(operation) {
            case 1: {
                return (byte)1;
            }
            case 3: {
                fields = new Object[]{"", "", ""};
                return new MessageInfo(ProtoRecord.defaultInstance, "", fields);
            }
            case 4: {
                return new ProtoRecord();
            }
            case 5: {
                return new MessageBuilder(null);
            }
            case 6: {
                return ProtoRecord.defaultInstance;
            }
        }
        // Any operation code not handled above, such as 2, yields null.
        return null;
    }

    public static ProtoRecord getDefaultInstance() {
        return ProtoRecord.defaultInstance;
    }
}
