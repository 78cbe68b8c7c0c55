package com.drabetix.ui.i18n

/** English catalog (default). */
internal val EN: Map<StringKey, String> = mapOf(
    StringKey.APP_NAME to "drabetix",

    StringKey.SERVERS_TITLE to "Servers",
    StringKey.ADD_SERVER to "Add a server",
    StringKey.NO_SERVERS to "No server yet. Add your first one.",
    StringKey.SERVER_NAME to "Name",
    StringKey.SERVER_URL to "URL",
    StringKey.SERVER_PORT to "Port",
    StringKey.CHECK to "Check",
    StringKey.ADD to "Add",
    StringKey.EDIT to "Edit",
    StringKey.DELETE to "Delete",
    StringKey.CANCEL to "Cancel",

    StringKey.LOGIN to "Login",
    StringKey.PASSWORD to "Password",
    StringKey.USE_TOKEN to "Use a token",
    StringKey.REMEMBER_ME to "Remember me",
    StringKey.FORGOT_PASSWORD to "Forgot my password",

    StringKey.PROJECTS_TITLE to "Projects",
    StringKey.NO_PROJECTS to "No project available.",
    StringKey.LOADING to "Loading…",
    StringKey.RETRY to "Retry",
    StringKey.OFFLINE to "Offline",
    StringKey.SESSION_EXPIRED to "Session expired, please sign in again.",

    StringKey.PROFILE to "Profile",
    StringKey.LOGOUT to "Sign out of this server",

    StringKey.LANGUAGE to "Language",
)

/** French catalog. */
internal val FR: Map<StringKey, String> = mapOf(
    StringKey.APP_NAME to "drabetix",

    StringKey.SERVERS_TITLE to "Serveurs",
    StringKey.ADD_SERVER to "Ajouter un serveur",
    StringKey.NO_SERVERS to "Aucun serveur. Ajoutez le premier.",
    StringKey.SERVER_NAME to "Nom",
    StringKey.SERVER_URL to "URL",
    StringKey.SERVER_PORT to "Port",
    StringKey.CHECK to "Vérifier",
    StringKey.ADD to "Ajouter",
    StringKey.EDIT to "Éditer",
    StringKey.DELETE to "Supprimer",
    StringKey.CANCEL to "Annuler",

    StringKey.LOGIN to "Identifiant",
    StringKey.PASSWORD to "Mot de passe",
    StringKey.USE_TOKEN to "Utiliser un token",
    StringKey.REMEMBER_ME to "Se souvenir de moi",
    StringKey.FORGOT_PASSWORD to "Mot de passe oublié",

    StringKey.PROJECTS_TITLE to "Projets",
    StringKey.NO_PROJECTS to "Aucun projet disponible.",
    StringKey.LOADING to "Chargement…",
    StringKey.RETRY to "Réessayer",
    StringKey.OFFLINE to "Hors ligne",
    StringKey.SESSION_EXPIRED to "Session expirée, reconnectez-vous.",

    StringKey.PROFILE to "Profil",
    StringKey.LOGOUT to "Se déconnecter de ce serveur",

    StringKey.LANGUAGE to "Langue",
)
