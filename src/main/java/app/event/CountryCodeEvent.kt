package app.event

// Google Play billing country code (JSON {"countryCode": ...}) for the web page
class CountryCodeEvent(val countryCode: String) : BaseEvent()
