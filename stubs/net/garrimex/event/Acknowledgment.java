// Part of the stand-in for the AIHelp customer-support SDK (renamed net.garrimex in this tree).
package net.garrimex.event;

import org.json.JSONObject;

public interface Acknowledgment {
    void acknowledge(JSONObject data);
}
