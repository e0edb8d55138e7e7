package app.data.api;

import app.model.Settings;

import za.e_2;

public interface VisitRepository {
    Object getVisits(e_2 continuation);

    Object updateTutorial(Settings.Tutorial tutorial, e_2 continuation);

    Object updateSecurity(Settings.Security2 security, e_2 continuation);

    /**
     * The boolean is the new value of the setting.
     */
    Object setNotificationsEnabled(boolean z, e_2 continuation);
}
