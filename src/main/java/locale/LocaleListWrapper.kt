/*
 * Holds a list of locales, each in its own LocaleWrapper.
 */
package locale

import java.util.Locale

class LocaleListWrapper(val locales: List<LocaleWrapper>)

class LocaleWrapper(val locale: Locale)
