package settings;

/**
 * The application settings that a ContextProvider hands to shared code.
 */
public class Settings {
}
