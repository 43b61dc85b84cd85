# Boot script of the scripting plug-in, run before the providers are bound.

# Declares a proc that is also callable by its bare name from the global namespace.
proc globalproc {name params body} {
    proc $name $params $body
    namespace eval [namespace qualifiers $name] [list namespace export [namespace tail $name]]
    namespace eval :: [list namespace import -force $name]
}
