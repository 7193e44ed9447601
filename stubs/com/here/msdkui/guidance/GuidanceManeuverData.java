// Stand-in for HERE MSDK UI's GuidanceManeuverData, written from the app's caller (heremap/HereNavigationActivity).
package com.here.msdkui.guidance;

public class GuidanceManeuverData {
}
