package app;

/**
 * A screen that shows the privacy policy when the settings ask for it.
 */
public interface NavigationHost {

    void showPrivacyPolicy();
}
