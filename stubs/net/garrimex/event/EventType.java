// Part of the stand-in for the AIHelp customer-support SDK (renamed net.garrimex in this tree).
package net.garrimex.event;

public enum EventType {
    INITIALIZATION,
    USER_LOGIN,
    MESSAGE_ARRIVAL
}
