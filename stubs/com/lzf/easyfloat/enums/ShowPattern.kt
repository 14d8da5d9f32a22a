// Stand-in for EasyFloat (com.github.princekin-f:EasyFloat, not served on Maven Central): when a float is shown.
package com.lzf.easyfloat.enums

enum class ShowPattern { CURRENT_ACTIVITY, FOREGROUND, BACKGROUND, ALL_TIME }
