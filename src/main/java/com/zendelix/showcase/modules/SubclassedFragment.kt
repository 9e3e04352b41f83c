package com.zendelix.showcase.modules

/**
 * Marks a web page screen built on [ProBenefitsFragment] for a page of its own (such as the
 * privacy policy): unlike the plain pro benefits page, it stays when a login link opens the login.
 */
interface SubclassedFragment
