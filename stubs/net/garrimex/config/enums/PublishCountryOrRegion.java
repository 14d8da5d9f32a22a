// Part of the stand-in for the AIHelp customer-support SDK (renamed net.garrimex in this tree).
package net.garrimex.config.enums;

public enum PublishCountryOrRegion {
    CN
}
