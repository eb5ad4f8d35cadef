package runtime

/** The composable content a list item draws. */
class ContentLambda
