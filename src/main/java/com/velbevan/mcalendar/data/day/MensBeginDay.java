/*
 * Inherits MensDay's drawing and weight unchanged and adds no members.
 */
package com.velbevan.mcalendar.data.day;

public class MensBeginDay extends MensDay {

}
