package com.main.video.bean;

/**
 * Parameters of the theme list request (/themeClient/getThemes.htm), paged by startId: the same
 * fields as the material version request.
 */
public class ThemeRequestParam extends MaterialVerRequestParam {
}
