(ns priletra.core.main)

(defn -main [& args]
  (apply println args))
