/*
 * Opens the home screen, or, while the primary sign-in state is signing up, a dialog of identities
 * leading to the own profile screen. Holds two sign-in states, and only the primary one is read.
 */
package unnamed;

public final class ProfileNavigator {

    public SignInGadget secondaryState;

    public SignInGadget primaryState;

    private ProfileNavigator() {
    }

    public final void openProfile() {
        if (!primaryState.signingUp) {
            UiEvents.postScreen("MainGadget", new Object[]{"HomeScreen"});
        } else {
            // owner profile
            final String profileScreen = "MeContactProfileScreen";
            final IdentitiesScreen content = new IdentitiesScreen(true, profileScreen);
            UiEvents.postDialog(content);
        }
    }

    public ProfileNavigator(final SignInGadget primaryState, SignInGadget secondaryState) {
        this.primaryState = primaryState;
        this.secondaryState = secondaryState;
    }

}
