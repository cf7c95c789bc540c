package com.midatec.filecleaner.startup;

/**
 * Kinds of cleanup card; each one selects the screen a card's button opens.
 */
public enum CleanCategory {
    DeepAnalyse,
    EmptyFolders,
    DuplicateFinder,
    AppCaches,
    LargeFiles,
    WhatsAppAnalyse,
    AppUninstall,
    Miscellaneous
}
