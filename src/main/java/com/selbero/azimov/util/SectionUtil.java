package com.selbero.azimov.util;

import com.selbero.azimov.interfaces.DetailsSection;

/**
 * Helpers for details sections.
 */
public class SectionUtil {

    /**
     * A section is added to a page unless it will never be attached (an unsupported style, or
     * nothing to show for this object).
     *
     * @param section the section
     * @return true when the section belongs on the page
     */
    public static boolean shouldAdd(DetailsSection section) {
        // A null section is never added; a section with any status other than NOT_ATTACHED is.
        return section != null && section.getStatus() != DetailsSection.Status.NOT_ATTACHED;
    }
}
