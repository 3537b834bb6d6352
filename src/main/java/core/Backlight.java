package core;

/**
 * Backlight control. GCanvas keeps a field of this type; flashing is off
 * (CoreFeatures.FLASH_BACKLIGHT_FREQUENCY is 0), so it has no members.
 */
public class Backlight
{
}
