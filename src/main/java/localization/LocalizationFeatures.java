package localization;

/**
 * Text implements this interface so it can use localization constants unqualified; it reads none
 * yet.
 */
public interface LocalizationFeatures {
}
