package app.ui

import com.zendelix.showcase.modules.ProBenefitsFragment
import com.zendelix.showcase.modules.SubclassedFragment

/**
 * The project's privacy policy page (argument "url"), shown like the other portal pages; being a
 * page of its own, it stays when a login link opens the login.
 */
class PrivacyPolicyFragment : ProBenefitsFragment(), SubclassedFragment
